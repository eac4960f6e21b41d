/*
 * Option value whose defaults are 3 retries, a timeout of 10000, and zero mode, offset and limit;
 * reset clears the inherited fields and restores these defaults.
 */
package obnonia.qlmobile.data;

public class DefaultOption extends OptionValue {
	public int mode;
	public int maxRetries;
	public int offset;
	public int limit;
	public int timeout;

	public DefaultOption() {
		this.mode = 0;
		this.maxRetries = 3;
		this.offset = 0;
		this.limit = 0;
		this.timeout = 10000;
	}

	@Override
	public void reset() {
		super.reset();
		this.mode = 0;
		this.maxRetries = 3;
		this.offset = 0;
		this.limit = 0;
		this.timeout = 10000;
	}
}
