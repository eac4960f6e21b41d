package obnonia.qlmobile.config;

import obnonia.qlmobile.tools.ValueUtils;

/**
 * The TS check of an A-share order function: the function and the query it uses; -1 when the
 * function has none.
 */
public class tag_Trade_TS_Item {

	public int ts_func_id;
	public int ts_query_id;

	/** value = "funcId,queryId" */
	public tag_Trade_TS_Item(String value) {
		// A missing field gives -1, the "none" value of this class.
		ts_func_id = ValueUtils.getIntField(value, 1, ',', -1);
		ts_query_id = ValueUtils.getIntField(value, 2, ',', -1);
	}
}
