// Stand-in for the charging plug-in (com.garsario.framework.plugin.cz.LTCharge), which no registry serves.
// The game only asks for its instance; charging itself goes through ChargeManager's SMS path.
package com.garsario.framework.plugin.cz;

public final class LTCharge {

	private static LTCharge instance;

	private LTCharge() {
	}

	public static LTCharge getInstance() {
		if (instance == null) {
			instance = new LTCharge();
		}
		return instance;
	}
}
