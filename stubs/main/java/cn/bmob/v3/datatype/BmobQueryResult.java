// Small stand-in for the cloud SDK's query result (no registry serves the SDK): results and their count.
package cn.bmob.v3.datatype;

import java.util.List;

public class BmobQueryResult<T> {
	private final List<T> results;
	private final int count;

	public BmobQueryResult(List<T> results, int count) {
		this.results = results;
		this.count = count;
	}

	public List<T> getResults() { return results; }

	public int getCount() { return count; }
}
