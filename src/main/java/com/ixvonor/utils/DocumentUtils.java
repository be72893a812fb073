/*
 * Builds a dom4j document shaped as ap containing head and body, adding one child element per map
 * entry, named by the key with the value as its text.
 */
package com.ixvonor.utils;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DocumentUtils {

    public static Document buildRequestParamXml(Map<String, String> headParamMap, Map<String, String> bodyParamMap){
        Document document = DocumentHelper.createDocument();
        Element apElement = document.addElement("ap");
        Element headElement = apElement.addElement("head");
        Element bodyElement = apElement.addElement("body");

        // Child order follows the map's iteration order; with the HashMap used in
        // ETServiceImpl.main, that is not the order in which entries were put.
        headParamMap.forEach((elementName, elementText) ->{
            Element element = headElement.addElement(elementName);
            element.addText(elementText);
        });

        bodyParamMap.forEach((elementName, elementText) ->{
            Element element = bodyElement.addElement(elementName);
            element.addText(elementText);
        });

        return document;
    }

}
