/*
 * Keeps a table of analysed attributes. Each attribute key string is held in a hierarchical string
 * store whose value gives the attribute's index in one or more domain types. Each (domain type,
 * index) pair maps to an AttributeReference that holds vertices for the key, the compilation-unit
 * path and the pretty name, plus the source position and the name's marked range. The constructor
 * builds the domain types from the DOM_ fields of KnownDomainTypes and installs them, and init()
 * must run before any lookup or addition because it creates the stores and the key cache.
 * serialize and deserialize handle the same parts in the same order, reporting progress and
 * stopping early on cancellation.
 */
package com.jetbrains.sourceglider.symtable;

import com.jetbrains.sourceglider.atttributes.Attribute;
import com.jetbrains.sourceglider.domains.DomainType;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.UICallback;
import com.jetbrains.sourceglider.ui.console.Console;
import com.jetbrains.sourceglider.utils.Formatter;
import com.jetbrains.sourceglider.utils.PrettyName;
import com.jetbrains.sourceglider.utils.ReflectionHelper;
import com.jetbrains.sourceglider.utils.StringHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SymbolTable {

    /**
     * Both maps are created before loadDomainTypes, which fills them. installDomainTypes runs
     * afterwards so that every domain type receives its array position.
     */
    public SymbolTable(UICallback uiCallback, Console console) {
        this.console=console;
        this.uiCallback=uiCallback;

        domainTypesByName=new HashMap<String, DomainType>();
        metaInfoByType=new HashMap<String, Map<Object,String>>();
        loadDomainTypes();
        installDomainTypes();
    }

    /**
     * Replaces every per-analysis store with an empty one, so calling it again discards all
     * attributes added so far. The domain types themselves are kept and only re-initialised.
     */
    public void init() {
        attributeKeys=new HierarchicalStringsHolder();
        compUnitPaths=new HierarchicalStringsHolder();
        prettyNames=new HierarchicalStringsHolder();
        attributeReferences=new HashMap<SingleDomainAttribute, SymbolTable.AttributeReference>();
        fastKeysCache=new HashMap<String, AttributeInfo>();

        //init domains
        for (DomainType domainType:domainTypes) {
            domainType.init();
        }
    }

    /**
     * addAttribute stamps each reference with the current serial. A second addition of the same
     * attribute under the same serial is ignored unless addDefsFirst is set.
     */
    public void incAnalysisSerialID() {
        analysisSerial++;
    }


    /**
     * The flag is only stored and returned here; nothing else in this class consults it.
     */
    public void setAllowDomainsResize(boolean allowed) {
        domainResizeAllowed=allowed;
    }


    public boolean allowsDomainResize() {
        return domainResizeAllowed;
    }

    /**
     * Lookups also cache null for unknown keys, which reads back like a miss. Clearing the cache
     * makes every key be looked up in attributeKeys again.
     */
    public void resetFastKeysCache() {
        fastKeysCache.clear();
    }


    private void loadDomainTypes() {
        try {
            //scan KnownDomainTypes for DOM_* string fields
            domainTypeNames=(String[]) ReflectionHelper.getAllFieldValues(
                    KnownDomainTypes.class,
                    String.class,
                    "DOM_");
        }
        catch (Throwable ex) {
            // On failure the error is shown and loading stops, leaving domainTypes,
            // domainTypeNames and the meta info unset.
            uiCallback.showException(ex,true);
            return;
        }


        // Each position in this array is the index later passed to installDomains, so the order
        // returned by the reflection scan fixes the domain numbering.
        domainTypes=new DomainType[domainTypeNames.length];
        for (int i=0;i<domainTypeNames.length;i++) {
            domainTypes[i]=new DomainType(domainTypeNames[i], this);
            domainTypesByName.put(domainTypeNames[i], domainTypes[i]);
        }


        //group meta info entries by domain type name
        String domainType;
        // Each metaInfo row is read as [type name, key, value]. Rows for the same type are merged
        // into one map, and a repeated key within a type keeps the last row's value.
        for (int i=0;i<KnownDomainTypes.metaInfo.length;i++) {
            domainType=KnownDomainTypes.metaInfo[i][0];
            Map<Object,String> mi=metaInfoByType.get(domainType);
            if (mi==null) {
                mi=new HashMap<Object,String>();
                metaInfoByType.put(domainType,mi);
            }
            mi.put(KnownDomainTypes.metaInfo[i][1],KnownDomainTypes.metaInfo[i][2]);
        }
    }

    private void installDomainTypes() {
        for (int i=0;i<domainTypes.length;i++) {
            domainTypes[i].installDomains(i);
        }
    }




    //--------------------------
    //query
    //--------------------------

    public String[] getAvailableDomainTypeNames() {
        return domainTypeNames;
    }

    public DomainType[] getAvailableDomainTypes() {
        return domainTypes;
    }


    public DomainType getDomainType(String name) {
        return domainTypesByName.get(name);
    }


    /**
     * Returns null for a domain type that has no meta info rows.
     */
    public Map<Object,String> getMetaInfo(DomainType domainType) {
        return metaInfoByType.get(domainType.getName());
    }


    /**
     * Resolves the key through the cache, then the key store, and returns the index the key has in
     * the given domain. It throws WrongAttributeException if the key is unknown or not registered
     * for that domain; in the second case the message lists the domain types the key does allow.
     */
    public int getAttributeInt(DomainType domainType, String attrKey){
        AttributeInfo ai=fastKeysCache.get(attrKey);
        if (ai==null) {
            ai=(AttributeInfo) attributeKeys.getValue(attrKey);
            fastKeysCache.put(attrKey,ai);
        }

        if (ai==null) {
            throw new WrongAttributeException(Messages.getString(SymbolTable.class.getName()+"-1") + attrKey +"\"");
        }
        if (!ai.allowsDomainType(domainType,this)) {
            throw new WrongAttributeException(Messages.getString(SymbolTable.class.getName()+"-3") + attrKey+
            Messages.getString(SymbolTable.class.getName()+"-4")+domainType.getName()+Messages.getString(SymbolTable.class.getName()+"-5")+StringHelper.makeCommaList(ai.getAllowableDomainTypeNames(this))+" ]");
        }
        return ai.getAttributeInfo(domainType,this).index;
    }


    /**
     * Uses the same lookup as getAttributeInt but reports failure as -1 instead of throwing, which
     * getAttributeFromKey relies on.
     */
    public int findAttributeInt(DomainType domainType, String attrKey){
        AttributeInfo ai=fastKeysCache.get(attrKey);
        if (ai==null) {
            ai=(AttributeInfo) attributeKeys.getValue(attrKey);
            fastKeysCache.put(attrKey,ai);
        }

        if (ai==null) {
            return -1;
        }
        if (!ai.allowsDomainType(domainType,this)) {
            return -1;
        }
        return ai.getAttributeInfo(domainType,this).index;
    }


    /**
     * Unlike the other lookups, a miss here does not add anything to the cache.
     */
    public boolean containsAttr(String attrKey) {
        if (fastKeysCache.get(attrKey)!=null) {
            return true;
        }
        AttributeInfo ai=(AttributeInfo) attributeKeys.getValue(attrKey);
        return ai!=null;
    }



    /**
     * Reads attributeKeys directly without the cache. An unknown key throws instead of returning
     * an empty array.
     */
    public DomainType[] getPossibleAttributeTypes(String attrKey){
        AttributeInfo ai=(AttributeInfo) attributeKeys.getValue(attrKey);
        if (ai==null) {
            throw new WrongAttributeException(Messages.getString(SymbolTable.class.getName()+"-7")  + attrKey +"\"");
        }
        return ai.getAllowableDomainTypes(this);
    }


    public Attribute getAttribute(DomainType domainType, int domainAttrIndex) {
        // Big-integer attributes below 100000000 are built from the index itself, with no stored
        // reference. For example, index 42 gives key and pretty name "42", no path, and source
        // position and length -1.
        if (domainType.getName().equals(KnownDomainTypes.DOM_BIG_INTEGERS) && domainAttrIndex<100000000) {
            return new Attribute(
                    String.valueOf(domainAttrIndex),
                    domainType,
                    null,
                    -1,
                    -1,
                    new PrettyName(String.valueOf(domainAttrIndex)));
        }
        // Any other pair needs a reference stored for it by addAttribute.
        AttributeReference ref=attributeReferences.get(new SingleDomainAttribute(domainType, domainAttrIndex));
        // Each stored vertex is turned back into its full string by getPath on the store that owns
        // it.
        return new Attribute(
                (String) attributeKeys.getPath(ref.keyVertex),
                domainType, 
                compUnitPaths.getPath(ref.pathVertex),
                ref.srcPos,
                ref.srcLength,
                new PrettyName(
                        prettyNames.getPath(ref.nameVertex),
                        ref.prettyMarkedStart,
                        ref.prettyMarkedEnd));
    }


    public Attribute getAttributeFromKey(DomainType domainType, String attrKey) {
        int ind=findAttributeInt(domainType, attrKey);
        if (ind!=-1) {
            return getAttribute(domainType, ind);
        }
        return null;
    }



    //--------------------------
    //addition
    //--------------------------

    public void addAttribute(Attribute attr) {
        addAttribute(attr, false);
    }

    /**
     * Handles three cases: the key is new, the key is already known for this domain, or the key is
     * known only for other domains. Each case settles the per-domain attribute and its key vertex,
     * and the reference for that pair is then stored.
     */
    public void addAttribute(Attribute attr, boolean addDefsFirst) {
        DomainType dt=attr.getType();

        Vertex keyVertex;
        SingleDomainAttribute sdi;
        AttributeInfo ai;
        boolean keyQueried=false;

        // A cache miss queries the store, which also leaves this key's vertex as the store's last
        // query vertex. keyQueried records that so the query is not repeated.
        ai=fastKeysCache.get(attr.getKey());
        if (ai==null) {
            ai=(AttributeInfo) attributeKeys.getValue(attr.getKey());
            keyQueried=true;
        }

        // For a new key, one index is allocated in the attribute's domain and the key is stored
        // with that single-domain info.
        if (ai==null) {
            int ind=dt.addAttribute();
            sdi=new SingleDomainAttribute(dt,ind);
            keyVertex=attributeKeys.addString(attr.getKey(),sdi);
            fastKeysCache.put(attr.getKey(),sdi);
        }
        else if (ai.allowsDomainType(dt,this)) {
            sdi=ai.getAttributeInfo(dt,this);
            if (!addDefsFirst) {
                AttributeReference ref=attributeReferences.get(sdi);
                // Already recorded during the current analysis serial, so nothing changes.
                if (ref.analysisSerialID==analysisSerial) {

                    return;
                }

                // An existing reference is replaced only if the new attribute has a source
                // position or the stored one lacks one. For example, stored 120 and new -1 keeps
                // the old reference, while stored -1 and new -1 replaces it.
                if (attr.getSrcPos()!=-1 || ref.srcPos==-1) {
                }
                else {
                    return;
                }
            }

            //make the key's vertex available as the last query vertex
            if (!keyQueried) {
                // When the info came from the cache the store was never queried, so it is queried
                // now to make getLastQueryVertex refer to this key.
                attributeKeys.getValue(attr.getKey());
            }
            keyVertex=attributeKeys.getLastQueryVertex();
        }
        else {
            // For a key known only in other domains, an index is allocated in this domain. The
            // key's info is widened to a multi-domain form and stored again, and the cache is
            // updated with it.
            int ind=dt.addAttribute();
            sdi=new SingleDomainAttribute(dt,ind);
            
            if (ai instanceof SingleDomainAttribute) {
                ai=new MultiDomainAttribute((SingleDomainAttribute)ai,sdi);
            }
            else {
                ai=((MultiDomainAttribute)ai).addAttributeInfo(sdi);
            }

            keyVertex=attributeKeys.addString(attr.getKey(),ai);
            fastKeysCache.put(attr.getKey(),ai);
        }
        Vertex pathVertex;
        // Paths and names are stored without values; only their vertices are kept in the
        // reference.
        pathVertex=compUnitPaths.addString(attr.getCompUnitPath(), null);
        Vertex nameVertex;
        nameVertex=prettyNames.addString(attr.getPrettyName().getText(), null);
        
        // Any earlier reference for the same pair is overwritten and stamped with the current
        // serial.
        attributeReferences.put(
                sdi,
                new AttributeReference(
                        keyVertex,
                        pathVertex,
                        nameVertex,
                        attr.getSrcPos(),
                        attr.getSrcLength(),
                        attr.getPrettyName().getMarkStart(),
                        attr.getPrettyName().getMarkEnd(),
                        analysisSerial));
    }


    //--------------------------
    //persistence
    //--------------------------

    public void serialize(ObjectOutputStream out, ThreadCallback threadCallback, double startFromPercentage, String finalMessage) throws IOException{
        // Progress is reported out of 100. The part left after the starting percentage is split
        // into quarters; for example, a start of 0.4 reports 40, 55, 70 and 85.
        int notifyTotals=100;
        int notifyOffset=(int) (startFromPercentage*notifyTotals);
        int percentageRemainsAfterStart=notifyTotals-(int)(startFromPercentage*notifyTotals);

        console.print(Messages.getString(SymbolTable.class.getName()+"-11"));
        threadCallback.informProgress(notifyOffset, notifyTotals, finalMessage);
        // The write order is serial, references, keys, paths, names, then each domain type in
        // array order, and deserialize reads in this same order. Cancellation returns with only
        // the parts written so far.
        out.writeInt(analysisSerial);
        out.writeObject(attributeReferences);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));
        if (threadCallback.checkCancelled()) {
            return;
        }

        threadCallback.informProgress(notifyOffset+(int)(0.25*percentageRemainsAfterStart), notifyTotals, finalMessage);
        console.print(Messages.getString(SymbolTable.class.getName()+"-13"));
        attributeKeys.serialize(out);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));
        if (threadCallback.checkCancelled()) {
            return;
        }

        threadCallback.informProgress(notifyOffset+(int)(0.5*percentageRemainsAfterStart), notifyTotals, finalMessage);
        console.print(Messages.getString(SymbolTable.class.getName()+"-15"));
        compUnitPaths.serialize(out);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));
        if (threadCallback.checkCancelled()) {
            return;
        }

        threadCallback.informProgress(notifyOffset+(int)(0.75*percentageRemainsAfterStart), notifyTotals, finalMessage);
        console.print(Messages.getString(SymbolTable.class.getName()+"-17"));
        prettyNames.serialize(out);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));

        // The domain types are written last, with no progress step of their own.
        DomainType[] types=getAvailableDomainTypes();
        for (DomainType dt:types) {
            dt.serialize(out);
        }
    }


    public void deserialize(ObjectInputStream in, ThreadCallback threadCallback, double startFromPercentage, String finalMessage) throws IOException, ClassNotFoundException{
        int notifyTotals=100;
        int notifyOffset=(int) (startFromPercentage*notifyTotals);
        int percentageRemainsAfterStart=notifyTotals-(int)(startFromPercentage*notifyTotals);

        console.print(Messages.getString(SymbolTable.class.getName()+"-19"));
        threadCallback.informProgress(notifyOffset, notifyTotals, finalMessage);
        // A cancelled read returns early, leaving the later stores as they were before the call.
        analysisSerial=in.readInt();
        // The cast is unchecked; the stream must hold the map written by serialize.
        attributeReferences=(HashMap<SingleDomainAttribute, SymbolTable.AttributeReference>) in.readObject();
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));

        if (threadCallback.checkCancelled()) {
            return;
        }

        threadCallback.informProgress(notifyOffset+(int)(0.25*percentageRemainsAfterStart), notifyTotals, finalMessage);
        console.print(Messages.getString(SymbolTable.class.getName()+"-21"));
        attributeKeys=HierarchicalStringsHolder.deserialize(in);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));

        if (threadCallback.checkCancelled()) {
            return;
        }

        threadCallback.informProgress(notifyOffset+(int)(0.5*percentageRemainsAfterStart), notifyTotals, finalMessage);
        console.print(Messages.getString(SymbolTable.class.getName()+"-23"));
        compUnitPaths=HierarchicalStringsHolder.deserialize(in);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));

        if (threadCallback.checkCancelled()) {
            return;
        }

        threadCallback.informProgress(notifyOffset+(int)(0.75*percentageRemainsAfterStart), notifyTotals, finalMessage);
        console.print(Messages.getString(SymbolTable.class.getName()+"-25"));
        prettyNames=HierarchicalStringsHolder.deserialize(in);
        console.println(Messages.getString(SymbolTable.class.getName()+"-OK"));



        // Domain states are read in the same array order in which they were written.
        DomainType[] types=getAvailableDomainTypes();
        for (DomainType dt:types) {
            dt.deserialize(in);
        }
        // Reinstalls the domain types so each gets its array index again after its state has been
        // replaced.
        installDomainTypes();
    }


    //--------------------------
    //memory info
    //--------------------------

    public int getMemoryState() {
        //each attribute reference is estimated at 20 bytes
        return attributeKeys.memorySize()+compUnitPaths.memorySize()+prettyNames.memorySize()+attributeReferences.size()*20;
    }

    /**
     * The total uses the same 20-bytes-per-reference estimate as getMemoryState.
     */
    public void printInfo() {
        int keysSize=attributeKeys.memorySize();
        int pathsSize=compUnitPaths.memorySize();
        int namesSize=prettyNames.memorySize();
        int totalSize=keysSize+pathsSize+namesSize+attributeReferences.size()*20;
        console.println(Messages.getString(SymbolTable.class.getName()+"-27")+Formatter.formatSize(keysSize));
        console.println(Messages.getString(SymbolTable.class.getName()+"-28")+Formatter.formatSize(pathsSize));
        console.println(Messages.getString(SymbolTable.class.getName()+"-29")+Formatter.formatSize(namesSize));
        console.println(Messages.getString(SymbolTable.class.getName()+"-30")+Formatter.formatSize(totalSize));
    }




    /**
     * Must be Serializable because serialize writes the whole references map with writeObject, so
     * its Vertex fields are serialized with it as well.
     */
    private static class AttributeReference implements Serializable {
        private static final long serialVersionUID = 5065508577142736423L;
        public Vertex keyVertex;
        public Vertex pathVertex;
        public Vertex nameVertex;
        public int srcPos;
        public int srcLength;
        public int prettyMarkedStart;
        public int prettyMarkedEnd;
        /**
         * The analysis serial at the time the reference was stored, compared in addAttribute to
         * skip repeat additions.
         */
        public int analysisSerialID;



        public AttributeReference(
                Vertex keyVertex,
                Vertex pathVertex,
                Vertex nameVertex,
                int srcPos,
                int srcLength,
                int prettyMarkedStart,
                int prettyMarkedEnd,
                int analysisSerialID) {
            this.keyVertex = keyVertex;
            this.pathVertex = pathVertex;
            this.nameVertex = nameVertex;
            this.srcPos = srcPos;
            this.srcLength = srcLength;
            this.prettyMarkedStart=prettyMarkedStart;
            this.prettyMarkedEnd=prettyMarkedEnd;
            this.analysisSerialID=analysisSerialID;
        }
    }

    private DomainType[] domainTypes;
    private String[] domainTypeNames;

    private HashMap<String, DomainType> domainTypesByName;
    private HierarchicalStringsHolder attributeKeys;
    private HierarchicalStringsHolder compUnitPaths;
    private HierarchicalStringsHolder prettyNames;

    /**
     * Maps a key string to its per-domain info, either single- or multi-domain. It may also hold
     * null for keys that were looked up but not found.
     */
    private Map<String, AttributeInfo> fastKeysCache;

    /**
     * Keyed by (domain type, per-domain index), the same pair that getAttribute receives.
     */
    private HashMap<SingleDomainAttribute, SymbolTable.AttributeReference> attributeReferences;
    private Map<String,Map<Object, String>> metaInfoByType;
    private boolean domainResizeAllowed;
    /**
     * Starts at 0, increases through incAnalysisSerialID, and is saved and restored with the
     * table.
     */
    private int analysisSerial=0;

    private final UICallback uiCallback;
    private final Console console;


}
