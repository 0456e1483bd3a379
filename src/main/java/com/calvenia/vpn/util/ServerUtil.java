/*
 * Keeps a fixed table from label keys to drawable ids and sorts server nodes into a two-level map,
 * first by group id and then by filter id. groupNode fills the caller's map in place and creates
 * inner maps and lists on first use, so repeated calls over a node list build the whole index.
 * Filter id 1 is the bucket for every node in a group.
 */
package com.calvenia.vpn.util;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 服务器工具类
public class ServerUtil {
  
  /**
   * Filled once by the static block below; a key not in it looks up as null, so callers must cope
   * with labels that have no icon.
   */
  public static final HashMap<String, Integer> labelIcons = new HashMap<>();
  static {
    labelIcons.put("chatgpt", R.drawable.app_server_label_chatgpt);
    labelIcons.put("tiktok", R.drawable.app_server_label_tiktok);
    labelIcons.put("tving", R.drawable.app_server_label_tving);
    labelIcons.put("netflix", R.drawable.app_server_label_netflix);
    labelIcons.put("netflix_origin", R.drawable.app_server_label_netflix_origin);
    labelIcons.put("dmm", R.drawable.app_server_label_dmm);
    labelIcons.put("niconico", R.drawable.app_server_label_niconico);
    labelIcons.put("bilibili_gang_ao_tai", R.drawable.app_server_label_bilibili_gang_ao_tai);
    labelIcons.put("dong_hua_feng", R.drawable.app_server_label_dong_hua_feng);
    labelIcons.put("bbc", R.drawable.app_server_label_bbc);
    labelIcons.put("tvb", R.drawable.app_server_label_tvb);
    labelIcons.put("hulu", R.drawable.app_server_label_hulu);
    labelIcons.put("disney_plus", R.drawable.app_server_label_disney_plus);
    labelIcons.put("line_tv", R.drawable.app_server_label_line_tv);
    labelIcons.put("telasa", R.drawable.app_server_label_telasa);
    labelIcons.put("tver", R.drawable.app_server_label_tver);
    labelIcons.put("dazn", R.drawable.app_server_label_dazn);
    labelIcons.put("we_tv", R.drawable.app_server_label_we_tv);
    labelIcons.put("twitch", R.drawable.app_server_label_twitch);
    labelIcons.put("paravi", R.drawable.app_server_label_paravi);
    labelIcons.put("u_next", R.drawable.app_server_label_u_next);
    labelIcons.put("wowow", R.drawable.app_server_label_wowow);
    labelIcons.put("abema_tv", R.drawable.app_server_label_abema_tv);
    labelIcons.put("rakuten_tv", R.drawable.app_server_label_rakuten_tv);
    labelIcons.put("afreeca_tv", R.drawable.app_server_label_afreeca_tv);
    labelIcons.put("prime_video", R.drawable.app_server_label_prime_video);
    labelIcons.put("pornhub", R.drawable.app_server_label_pornhub);
    labelIcons.put("iqiyi_oversea", R.drawable.app_server_label_iqiyi_oversea);
    labelIcons.put("hbo", R.drawable.app_server_label_hbo);
    labelIcons.put("gemini", R.drawable.app_server_label_gemini);
    labelIcons.put("google_play", R.drawable.app_server_label_google_play);
  }
  
  // 节点分组
  public static void groupNode(ServersBean.NodeBean nodeBean, long groupId, HashMap<Long, Map<Long, List<ServersBean.NodeBean>>> groupedNodes) {
    // A group's inner map is created the first time that group id is seen.
    Map<Long, List<ServersBean.NodeBean>> nodesForGroup = groupedNodes.get(groupId);
    if (nodesForGroup == null) {
      nodesForGroup = new HashMap<>();
      groupedNodes.put(groupId, nodesForGroup);
    }
    
    // The node goes into bucket 1 whatever its filters, so this bucket lists the whole group.
    final long FILTER_ALL = 1L;
    List<ServersBean.NodeBean> nodes = nodesForGroup.get(FILTER_ALL);
    if (nodes == null) {
      nodes = new ArrayList<>();
      nodesForGroup.put(FILTER_ALL, nodes);
    }
    nodes.add(nodeBean);
    // A node with null or empty filters ends up only in bucket 1.
    if (nodeBean.getFilters() == null || nodeBean.getFilters().isEmpty()) {
      return;
    }
    for (Long filterId : nodeBean.getFilters()) {
      // Skipping id 1 keeps the node from going into bucket 1 twice. The comparison unboxes the
      // Long, so a null entry throws NullPointerException. Other ids are not de-duplicated:
      // filters [1, 5, 5] in group 3 put the node once in [3][1] and twice in [3][5].
      if (filterId != FILTER_ALL) {
        nodes = nodesForGroup.get(filterId);
        if (null == nodes) {
          nodes = new ArrayList<>();
          nodesForGroup.put(filterId, nodes);
        }
        nodes.add(nodeBean);
      }
    }
  }
}
