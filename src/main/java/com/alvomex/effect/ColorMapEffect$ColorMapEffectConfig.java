/*
 * Effect config that carries a color-map drawable resource, lawa_map by default; the copy
 * constructor copies it along with the base settings.
 */
package com.alvomex.effect;

import com.alvomex.R;

public class ColorMapEffect$ColorMapEffectConfig extends EffectConfig {
	protected int mapResource;
	
	public ColorMapEffect$ColorMapEffectConfig() {
		super();
		this.mapResource = R.drawable.lawa_map;
	}

	public ColorMapEffect$ColorMapEffectConfig(ColorMapEffect$ColorMapEffectConfig config) {
		super(config);
		this.mapResource = config.mapResource;
	}
}
