/*
 * Tracks attribute navigation in two linked structures: a back/forward list of attribute arrays
 * addressed by historyIndex, and a tree whose roots are attribute nodes. Under an attribute node
 * hang query nodes, under those the result attribute nodes, and under each result its related
 * attributes. setAttribute and setAttributes push a history entry, grow the tree and move
 * currentNode to the node added or matched. back and forward shift historyIndex by one and
 * currentNode by two tree levels, because one step crosses a query node between two attribute
 * nodes. Listeners are notified only from attributeSelected.
 */
package com.jetbrains.sourceglider.atttributes;

import com.jetbrains.sourceglider.utils.ArrayHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AttributeQueryHistory {
  /**
   * Attribute nodes carry an attribute and a null query; query nodes carry a null attribute and a
   * label of the query plus its result count, such as "foo (12)".
   */
  public static class Node  {
    public Attribute attribute;
    public String query;
    public String domainType;
    public boolean isAttrNode;

    public Node(Attribute attribute, String query, boolean isAttrNode) {
      this.attribute = attribute;
      this.query = query;
      this.isAttrNode = isAttrNode;
    }
  }

  public interface INodeSelectionListener {
    void nodeSelected(Node node);
  }

  /**
   * Weak keys let a node's entries disappear once nothing else holds the node, for example after
   * it is dropped from rootNodes. A child holds its parent weakly, so its entry keeps no parent.
   */
  private Map<Node, ArrayList<Node>> childrenMap = new WeakHashMap<Node, ArrayList<Node>>();
  private Map<Node, WeakReference<Node>> parentMap = new WeakHashMap<Node, WeakReference<Node>>();
  private List<Node> rootNodes = new ArrayList<Node>();
  private Node currentNode = null;
  private Attribute currentAttribute = null;
  private List<INodeSelectionListener> listeners = new ArrayList<INodeSelectionListener>();

  /**
   * Starts empty with historyIndex at -1, and clearAttributes restores that pair; entries after
   * historyIndex are forward steps that the next push discards.
   */
  private List<Attribute[]> attributeHistory = new ArrayList<Attribute[]>();
  private int historyIndex = -1;

  /**
   * Matches on a query prefix of the label, so "foo" matches "foo (12)". Only the first attribute
   * child of the node and the first result are compared, and only by type name. A node with no
   * child list, or an empty or null result, is accepted.
   */
  public boolean isNodeCompatible(Node node, String query, Attribute[] result){
    if (!node.query.startsWith(query)){
      return false;
    }

    if (!childrenMap.containsKey(node) || result == null || result.length == 0){
      return true;
    }

    Node[] children = getTreeChildren(node);
    if (children.length == 0 || !children[0].isAttrNode){
      return true;
    }
    return children[0].attribute.getType().getName().equals(result[0].getType().getName());
  }

  public Attribute[] getAttributes(){
    if (attributeHistory.size() == 0) return null;
    // Returns the entry at historyIndex; callers move that index only through back, forward and
    // pushes.
    return attributeHistory.get(historyIndex);
  }

  public Attribute getCurrentAttribute(){
    // An explicitly set attribute wins; otherwise the first attribute of the current history entry
    // is used, or null if there is none.
    if (currentAttribute == null){
      Attribute[] attributes = getAttributes();
      return attributes == null || attributes.length == 0 ? null : attributes[0];
    }
    return currentAttribute;
  }

  public void setCurrentAttribute(Attribute attribute){
    currentAttribute = attribute;
  }

  private void pushAttributes(Attribute[] attrs){
    // Drops forward entries before appending. With 3 entries and historyIndex 0, entries 2 and 1
    // are removed, the new one lands at 1, and historyIndex becomes 1.
    for (int i = attributeHistory.size() - 1; i > historyIndex; i--){
      attributeHistory.remove(i);
    }
    attributeHistory.add(attrs);
    historyIndex++;
  }

  private Node addRootNodes(Attribute[] attrs) {
    // Trailing roots that never received children are trimmed, newest first, stopping at the first
    // root that has a child list.
    for (int i = rootNodes.size() - 1; i >= 0; i--) {
      if (childrenMap.get(rootNodes.get(i)) == null) {
        rootNodes.remove(i);
      } else {
        break;
      }
    }

    for (Attribute attr : attrs) {
      currentNode = new Node(attr, null, true);
      rootNodes.add(currentNode);
    }

    // The last attribute added becomes currentNode; with an empty array currentNode is left
    // unchanged and returned.
    return currentNode;
  }

  public void setAttributes(Attribute[] attrs){
    pushAttributes(attrs);
    addRootNodes(attrs);
  }

  public void setAttribute(Attribute attr){
    pushAttributes(new Attribute[]{attr});
    addRootNodes(new Attribute[]{attr});
  }

  public Node setAttribute(String query, Attribute[] result, Attribute[][] relatedResults, long count, Attribute selectedAttribute){
    if (selectedAttribute != null) {
      pushAttributes(new Attribute[]{selectedAttribute});
    }

    // A query node under currentNode whose label and result type are compatible is reused instead
    // of adding a duplicate. Without a selection the reused query node itself is returned.
    if (query != null && currentNode != null){
      List<Node> children = childrenMap.get(currentNode);
      if (children != null) {
        for (Node child : children) {
          if (!child.isAttrNode && isNodeCompatible(child, query, result)) {
            if (selectedAttribute == null) {
              return child;
            }
            List<Node> queryChildren = childrenMap.get(child);
            if (queryChildren != null){
              for (Node attrChild : queryChildren) {
                if (attrChild.isAttrNode && attrChild.attribute.equals(selectedAttribute)) {
                  currentNode = attrChild;
                  return attrChild;
                }
              }
            }
            currentNode = new Node(selectedAttribute, null, true);
            addTreeChild(child, currentNode);
            return currentNode;
          }
        }
      }

      // Query "foo" with count 12 yields the label "foo (12)". When relatedResults is non-null it
      // is indexed in step with result.
      Node queryNode = new Node(null, query + " (" + count + ")", false);
      addTreeChild(currentNode, queryNode);

      if (result != null) {
        for (int i = 0; i < result.length; i++) {
          Node attrNode = new Node(result[i], null, true);
          addTreeChild(queryNode, attrNode);
          if (relatedResults != null){
            for (int j = 0; j < relatedResults[i].length; j++) {
              Node relatedAttrNode = new Node(relatedResults[i][j], null, true);
              addTreeChild(attrNode, relatedAttrNode);
            }
          }

          // If several results equal the selection, the last one wins. If none does, currentNode
          // keeps its old value and that old node is returned below.
          if (result[i].equals(selectedAttribute)){
            currentNode = attrNode;
          }
        }
      } else if ((selectedAttribute != null)){
        currentNode = new Node(selectedAttribute, null, true);
        addTreeChild(queryNode, currentNode);
      }

      return selectedAttribute != null ? currentNode : queryNode;
    } else if (selectedAttribute != null){
      return addRootNodes(new Attribute[]{selectedAttribute});
    }

    return null;
  }

  public void addNodeSelectionListener(INodeSelectionListener listener){
    listeners.add(listener);
  }

  public void attributeSelected(Attribute selectedAttribute){
    // Scans from the newest root, so the most recent matching root is selected. Nothing happens
    // when no root matches, and historyIndex is not moved.
    for (int i = rootNodes.size() - 1; i >= 0; i--) {
      Node curNode = rootNodes.get(i);
      if (curNode.isAttrNode && curNode.attribute.equals(selectedAttribute)) {
        currentNode = curNode;
        for (INodeSelectionListener listener : listeners){
          listener.nodeSelected(curNode);
        }
        break;
      }
    }
  }

  public void clearHistory(){
    // Keeps only the newest root; attributeHistory is untouched.
    for (int i = rootNodes.size() - 2; i >= 0; i--) {
      rootNodes.remove(i);
    }
  }

  public void clearAttributes(){
    attributeHistory.clear();
    historyIndex = -1;
    // childrenMap and parentMap are not cleared; their weak keys release entries once the nodes
    // are unreachable.
    rootNodes.clear();
    currentNode = null;
  }

  public void back(){
    // Nothing here stops historyIndex from dropping below zero, so callers check backAvailable
    // first. Two parent steps go from an attribute node through its query node to the previous
    // attribute node; from a root, currentNode becomes null.
    historyIndex--;
    for (int i = 0; i < 2; i++){
      if (currentNode != null) {
        currentNode = getTreeParent(currentNode);
      }
    }
  }

  public void forward(){
    // Picks the first attribute grandchild, through a query child, whose attribute is in the newly
    // current history entry. If none matches, currentNode stays put.
    historyIndex++;
    List<Node> children = childrenMap.get(currentNode);
    if (children == null){
      return;
    }
    for (Node child : children){
      if (!child.isAttrNode){
        List<Node> grandchildren = childrenMap.get(child);
        if (grandchildren != null){
          for (Node grandchild : grandchildren){
            if (grandchild.isAttrNode && ArrayHelper.containsElement(attributeHistory.get(historyIndex), grandchild.attribute)){
              currentNode = grandchild;
              return;
            }
          }
        }
      }
    }
  }

  public boolean backAvailable(){
    // Index 0 is the oldest entry, so back needs at least index 1.
    return historyIndex > 0;
  }

  public boolean forwardAvailable(){
    return historyIndex < attributeHistory.size() - 1;
  }

  public Node[] getTreeRootNodes(){
    return (Node[]) ArrayHelper.castArray(rootNodes.toArray(), Node.class);
  }

  public Node[] getTreeChildren(Node node){
    List<Node> children = childrenMap.get(node);
    if (children == null){
      // A node that never had children gets a fresh empty array rather than null.
      return new Node[0];
    }

    return (Node[]) ArrayHelper.castArray(children.toArray(), Node.class);
  }

  public Node getTreeParent(Node node){
    WeakReference<Node> parent = parentMap.get(node);
    // Null both for root nodes and for parents already reclaimed through the weak reference.
    return parent == null ? null : parent.get();
  }

  public void addTreeChild(Node parent, Node child){
    // The child list is created lazily. Adding the same child twice lists it twice.
    if (!childrenMap.containsKey(parent)){
      childrenMap.put(parent, new ArrayList<Node>());
    }
    childrenMap.get(parent).add(child);
    parentMap.put(child, new WeakReference<Node>(parent));
  }

  public Node removeTreeNode(Node node){
    List<Node> siblings;

    if (parentMap.containsKey(node)){
      // Nodes without a parent link are looked up among the roots.
      siblings = childrenMap.get(parentMap.get(node).get());
    } else {
      siblings = rootNodes;
    }

    int pos = siblings.indexOf(node);

    if (currentNode == node){
      // When the removed node is current, the next sibling becomes current, else the previous one.
      // With siblings a, b and c, removing current b selects c and removing current c selects b. A
      // sole sibling stays current after removal.
      if (pos < siblings.size() - 1){
        currentNode = siblings.get(pos + 1);
      } else if (pos > 0) {
        currentNode = siblings.get(pos - 1);
      }
    }

    siblings.remove(pos);

    return currentNode;
  }

  public void removeAllTreeChildren(Node node){
    // Only the child list goes; the children's parent links remain, so getTreeParent still returns
    // this node for them.
    childrenMap.remove(node);
  }

  public void nodeSelected(Node node){
    // Query nodes are ignored. Selecting an attribute node pushes a one-element entry, dropping
    // any forward steps, and notifies no listeners.
    if (node.isAttrNode) {
      currentNode = node;
      pushAttributes(new Attribute[]{node.attribute});
    }
  }

  public Node getCurrentNode() {
    return currentNode;
  }
}
