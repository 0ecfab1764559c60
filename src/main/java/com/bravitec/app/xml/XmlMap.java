package com.bravitec.app.xml;

import java.util.LinkedHashMap;

/**
 * One XML element's children: each child's name maps to its text, or to an XmlMap where the child
 * has children of its own.
 */
public class XmlMap extends LinkedHashMap<String, Object> {
}
