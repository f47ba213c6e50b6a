// Stand-in for the maker's com.ai.ipu.data.impl.JsonMap, which no registry serves: a HashMap that is a JMap.
package com.ai.ipu.data.impl;

import com.ai.ipu.data.JMap;

import java.util.HashMap;

/**
 * 数据Map的HashMap实现
 */
public class JsonMap extends HashMap<String, Object> implements JMap {
}
