// Stand-in for the maker's com.ai.ipu.data.JMap, which no registry serves: a Map<String, Object>.
package com.ai.ipu.data;

import java.util.Map;

/**
 * 数据Map
 */
public interface JMap extends Map<String, Object> {
}
