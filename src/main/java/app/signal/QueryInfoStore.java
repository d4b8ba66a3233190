/*
 * Maps an ad type string to its query info in a ConcurrentHashMap; put replaces any earlier value,
 * and get returns null when there is none.
 */
package app.signal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryInfoStore {
  public final Map queryInfos;

  public QueryInfoStore() {
    queryInfos = new ConcurrentHashMap();
  }

  public Object getQueryInfo(String adType) {
    return queryInfos.get(adType);
  }

  public void put(String adType, Object queryInfo) {
    queryInfos.put(adType, queryInfo);
  }
}
