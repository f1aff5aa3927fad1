/*
 * Holds a changeable summary string and a list of child strings that callers fill directly; the
 * list reference itself never changes.
 */
package fi.fenvivio.rabbitry.Expanses;

import java.util.ArrayList;
import java.util.List;

public class ExpenseGroup {
	public String summary;
	public final List<String> children = new ArrayList<>();
	
	public ExpenseGroup(String summary) {
		this.summary = summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
