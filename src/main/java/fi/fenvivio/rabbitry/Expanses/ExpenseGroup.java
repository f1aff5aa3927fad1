package fi.fenvivio.rabbitry.Expanses;

import java.util.ArrayList;
import java.util.List;

public class ExpenseGroup {
	public String string;
	/**
	 * The list reference is final, but its contents may still be added or removed.
	 */
	public final List<String> children = new ArrayList<>();
	
	public ExpenseGroup(String string) {
		this.string = string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
