package obnonia.qlmobile.config;

import obnonia.qlmobile.tools.ValueUtils;

/**
 * The query screen an order screen's query button opens (entry f_<function id>): query_id, and
 * normalQueryId for the screens that tell a credit from a normal account.
 */
public class QueryTag {

	public int query_id;
	public int normalQueryId;

	/** value = "queryId[,normalQueryId]" */
	public QueryTag(String value) {
		// A missing field gives 0, so "35" alone leaves normalQueryId at 0.
		query_id = ValueUtils.getIntField(value, 1, ',', 0);
		normalQueryId = ValueUtils.getIntField(value, 2, ',', 0);
	}
}
