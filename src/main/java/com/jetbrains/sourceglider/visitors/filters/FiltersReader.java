/*
 * Loads the filters.xml resource found through the instances provider and turns its entries into
 * ArrayFilters and ThreadFilters registrations. The root's children are category nodes, and each
 * element inside a category is one entry, used only when its enabled attribute is exactly "true".
 * The tag name picks which filter object gets built, and keyword attributes are compared against
 * localized message strings. A missing or unreadable file is reported through the UI callback and
 * stops reading. A bad number or keyword inside one entry is reported and replaced by -1 while
 * reading continues.
 */
package com.jetbrains.sourceglider.visitors.filters;

import com.jetbrains.sourceglider.ManagerInstancesProvider;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.UICallback;
import com.jetbrains.sourceglider.utils.XMLHelper;

import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FiltersReader {
	public static final String FILTERS_PATH = "filters.xml";
	public static final String DEFAULT_FILTERS_PATH = "default-filters.xml";
	
	/**
	 * Keywords are looked up in the message bundle once, when the class loads, so the accepted
	 * spellings come from the message resources.
	 */
	public static final String NO_PARAM_STRING = Messages.getString(FiltersReader.class.getName()+"-122");
	public static final String CONCRETE_TYPE_STRING = Messages.getString(FiltersReader.class.getName()+"-123");
	public static final String INVOCATOR_STRING = Messages.getString(FiltersReader.class.getName()+"-5");
	public static final String RESULT_STRING = Messages.getString(FiltersReader.class.getName()+"-6");
	public static final String KEYS_STRING = Messages.getString(FiltersReader.class.getName()+"-7");
	public static final String VALUES_STRING = Messages.getString(FiltersReader.class.getName()+"-8");
	public static final String BOTH_STRING = Messages.getString(FiltersReader.class.getName()+"-9");
	
	private ManagerInstancesProvider instancesProvider;
	private final UICallback uiCallback;
	
  /**
   * The UI callback is fetched once here and reused for every error report.
   */
  public FiltersReader(ManagerInstancesProvider instancesProvider) {
  	this.instancesProvider = instancesProvider;
  	uiCallback = instancesProvider.getUICallback();
  }
  
	public void readFilters(ArrayFilters arrayFilters, ThreadFilters thFilters) {
    Document doc = null;
    try {
    	URL url = instancesProvider.getURL(FILTERS_PATH);
    	// With no resource, nothing is registered and the given filter objects stay as they were.
    	if(url==null) {
    		uiCallback.showError(Messages.getString(FiltersReader.class.getName()+"-4")+FILTERS_PATH+"\"", false);
    		return;
    	}
    	InputStream is;
			is = url.openStream();
			// The finally block closes the stream whether or not parsing throws.
			try {
				doc = XMLHelper.readDocument(is, FILTERS_PATH, false, false);
			} finally {
				is.close();
			}
		} catch (Throwable e) {
    	// Any Throwable, from opening the stream or from parsing, is reported and ends reading
    	// before anything is registered.
    	uiCallback.showError(Messages.getString(FiltersReader.class.getName()+"-3")+FILTERS_PATH+"\"", e, false);
    	return;
		}
    if (doc == null || doc.getDocumentElement() == null) 
    	return;
    // Non-element children of the root, such as whitespace text, have no child nodes, so the inner
    // loop does nothing for them.
    NodeList categories = doc.getDocumentElement().getChildNodes();
    for (int iCat = 0; iCat < categories.getLength(); ++iCat) {
      Node category = categories.item(iCat);
      NodeList methods = category.getChildNodes();
      for (int iMeth = 0; iMeth < methods.getLength(); ++iMeth) {
        if (!(methods.item(iMeth) instanceof Element)) 
        	continue;
        Element methodNode = (Element) methods.item(iMeth);

        // DOM getAttribute returns an empty string for an absent attribute, so an entry with no
        // enabled attribute is skipped.
        if (!methodNode.getAttribute("enabled").equals("true"))
        	continue;

        // The tag checks are independent ifs, and a tag that matches none of them is ignored
        // without any error.
        if (methodNode.getTagName().equals("container-types")) {
          // The concrete type is kept as raw text, while both index attributes go through
          // parseParamIndex.
          arrayFilters.addType(new ArrayFilters.ContainerType(
              methodNode.getAttribute("signature"),
              parseParamIndex(methodNode.getAttribute("keys-type-param-index")),
              parseParamIndex(methodNode.getAttribute("elements-type-param-index")),
              methodNode
                  .getAttribute("concrete-type")));
        }        
        if (methodNode.getTagName().equals("array-access-method")) {
          // Only the signature and count are passed, so this entry lands under the VALUES domain.
          arrayFilters.addMethod(new ArrayFilters.ArrayAccessMetod(
              methodNode.getAttribute("signature"),
              parseNumber(methodNode.getAttribute("num-of-params"))));
        }
        if (methodNode.getTagName().equals("array-store-method")) {
          arrayFilters.addMethod(new ArrayFilters.ArrayStoreMetod(
              methodNode.getAttribute("signature"),
              parseNumber(methodNode.getAttribute("num-of-params")),
              parseParamIndex(methodNode.getAttribute("data-param-index")),
              parseDomain(methodNode.getAttribute("domain"))));
        }
        if (methodNode.getTagName().equals("array-copy-method")) {
          arrayFilters.addMethod(new ArrayFilters.ArrayCopyMetod(
              methodNode.getAttribute("signature"),
              parseNumber(methodNode.getAttribute("num-of-params")),
              parseParamIndex(methodNode.getAttribute("src-param-index")),
              parseParamIndex(methodNode.getAttribute("dst-param-index")),
              parseDomain(methodNode.getAttribute("domain"))));
        }
        if (methodNode.getTagName().equals("method-thread-prefix")) {
          // Thread entries pass their attribute strings through unparsed, except the thread
          // parameter index.
          thFilters.addMethodThread(new ThreadFilters.MethodThread(
              methodNode.getAttribute("prefix"),
              methodNode.getAttribute("thread")));
        }
        if (methodNode.getTagName().equals("thread-switch")) {
          thFilters.addThreadSwitch(new ThreadFilters.ThreadSwitch(
              methodNode.getAttribute("switch-signature"),
              methodNode.getAttribute("thread"),
              methodNode.getAttribute("thread-method-start-signature"),
              parseParamIndex(methodNode.getAttribute("thread-param-index"))));
        }
        if (methodNode.getTagName().equals("user-thread")) {
          thFilters.addUserThread(new ThreadFilters.UserThread(
              methodNode.getAttribute("type"),
              methodNode.getAttribute("signature")));
        }
      }
    }
  }

  /**
   * An empty or non-numeric value, e.g. a missing num-of-params, is reported and becomes -1, which
   * then forms part of the method key.
   */
  private int parseNumber(String str) {
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException e) {
      uiCallback.showError(Messages.getString(FiltersReader.class.getName()+"-0")+FILTERS_PATH+": \"" + str + "\"", true);
      return -1;
    }
  }

  /**
   * Keywords are checked first; any other value is read as a one-based position and shifted down,
   * so "1" gives 0 and "3" gives 2.
   */
  private int parseParamIndex(String str) {
    if (str.equals(INVOCATOR_STRING)) return ArrayFilters.INVOCATOR;
    if (str.equals(RESULT_STRING)) return ArrayFilters.RESULT;
    if (str.equals(NO_PARAM_STRING)) return ArrayFilters.NO_PARAM;
    if (str.equals(CONCRETE_TYPE_STRING)) return ArrayFilters.CONCRETE_TYPE;
    try {
      return Integer.parseInt(str) - 1;
    } catch (NumberFormatException e) {
      uiCallback.showError(Messages.getString(FiltersReader.class.getName()+"-1")+FILTERS_PATH+": \"" + str + "\"", true);
      // The fallback -1 has the same value as ArrayFilters.INVOCATOR and NO_PARAM.
      return -1;
    }
  }

  /**
   * Maps the domain keyword to its code; anything else is reported and returns -1, a domain that
   * findMethods never probes.
   */
  private int parseDomain(String str) {
    if (str.equals(KEYS_STRING)) 
    	return ArrayFilters.KEYS;
    if (str.equals(VALUES_STRING)) 
    	return ArrayFilters.VALUES;
    if (str.equals(BOTH_STRING)) 
    	return ArrayFilters.BOTH;
    uiCallback.showError(Messages.getString(FiltersReader.class.getName()+"-2")+FILTERS_PATH+": \"" + str + "\"", true);
    return -1;
  }
}
