/*
 * Builds an XML-RPC methodCall request as one string. encode writes the envelope and one param per
 * argument, and encodeObject renders each argument by its runtime type through the string,
 * integer, integer-array or map encoders. encodeMap calls encodeObject again for each value, so a
 * nested map or Integer array is encoded the same way. The shared instance keeps no state, so
 * calls need no set order.
 */
package com.obroria.playerxtreme.model.bl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XmlRpcEncoder {

    private static XmlRpcEncoder ourInstance = new XmlRpcEncoder();

    public static XmlRpcEncoder getInstance() {
        return ourInstance;
    }

    private XmlRpcEncoder() {
    }

    /**
     * The method name goes in as given, unlike string values. A null or empty params yields an
     * empty params element; for example, encode("m", new Object[]{5}) gives
     * <methodName>m</methodName><params><param><value><int>5</int></value></param></params>.
     */
    public String encode(String methodName, Object[] params) {
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff.append("<?xml version=\"1.0\"?><methodCall>");
        xmlBuff.append(String.format("<methodName>%s</methodName>", methodName));
        xmlBuff.append("<params>");

        if (params != null && params.length > 0) {
            for (Object param : params) {
                xmlBuff.append("<param>");
                xmlBuff.append(encodeObject(param));
                xmlBuff.append("</param>");
            }
        }

        xmlBuff.append("</params>");
        xmlBuff.append("</methodCall>");

        return xmlBuff.toString();
    }

    /**
     * Types are tested in order, and any other type, null included, returns an empty string,
     * leaving an empty param or member value.
     */
    public String encodeObject(Object obj) {
        if (obj instanceof String)
            return encodeString((String) obj);
        else if (obj instanceof HashMap)
            return encodeMap((HashMap) obj);
        else if (obj instanceof Integer)
            return encodeInteger((Integer) obj);
        else if (obj instanceof Integer[])
            return encodeIntegerArr((Integer[]) obj);
        return "";
    }

    /**
     * Ampersand is replaced first so the entities added after it are not escaped twice: "a<b&c"
     * becomes "a&lt;b&amp;c". A null val is concatenated as the text null.
     */
    public String encodeString(String val) {
        // escape XML markup characters so the value cannot break the request
        String escaped = val == null ? null
                : val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<value><string>" + escaped + "</string></value>";
    }

    public String encodeInteger(Integer val) {
        return "<value><int>" + val + "</int></value>";
    }

    public String encodeIntegerArr(Integer[] val) {
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff.append("<value>");    // Value
        xmlBuff.append("<array>");      // Array
        xmlBuff.append("<data>");        // Data

        // An empty array gives an empty data element, and a null element is written as the text
        // null inside int.
        for (int i = 0; i < val.length; i++) {
            xmlBuff.append(encodeInteger(val[i]));
        }

        xmlBuff.append("</data>");
        xmlBuff.append("</array>");
        xmlBuff.append("</value>");
        return xmlBuff.toString();
    }

    /**
     * The map is wrapped as a single struct inside a one-element array. Keys are not escaped, and
     * entry order follows HashMap iteration.
     */
    public String encodeMap(HashMap map) {
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff.append("<value>");      // Value
        xmlBuff.append("<array>");      // Array
        xmlBuff.append("<data>");       // Data
        xmlBuff.append("<value>");        // Value
        xmlBuff.append("<struct>");         // Struct

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            xmlBuff.append("<member>");
            xmlBuff.append("<name>");
            xmlBuff.append(pair.getKey());
            xmlBuff.append("</name>");
            xmlBuff.append(encodeObject(pair.getValue()));
            xmlBuff.append("</member>");
        }
        xmlBuff.append("</struct>");
        xmlBuff.append("</value>");
        xmlBuff.append("</data>");
        xmlBuff.append("</array>");
        xmlBuff.append("</value>");
        return xmlBuff.toString();
    }
}
