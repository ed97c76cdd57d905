/*
 * Maps three tone modes to numeric values, using a separate column on KATANA_GO: MODERN gives 2
 * there and 1 elsewhere, DEEP 3 against 2, and VINTAGE 0 on both; select does nothing.
 */
package app.chain;

import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import app.mapping.ValueOption;

public enum ToneMode implements ValueOption
{
	VINTAGE("Vintage", 0, 0),
	MODERN("Modern", 1, 2),
	DEEP("Deep", 2, 3)
	;
	
	private String name;
	private int defaultIndex;
	private int goIndex;

	ToneMode(String name, int offsetG1, int offsetGo)
	{
		this.name = name;
		this.defaultIndex = offsetG1;
		this.goIndex = offsetGo;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getValue()
	{
		return getValueFor(BillingApp.getAmpController().getModelSpec());
	}

	@Override
	public int getValueFor(AmpModel2 model)
	{
		switch (model)
		{
			case KATANA_GO:
				return goIndex;

			default:
				return defaultIndex;
		}
	}

	@Override
	public void select()
	{
		// Nothing to do
	}	
}
