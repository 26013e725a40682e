/*
 * YUV 4:2:0 effect that rebuilds its shader with a RAINBOW_EFFECT_TYPE define chosen from the
 * config's type, and sets a saturation uniform on each render.
 */
package com.alvomex.effect;

import android.opengl.GLES20;

import com.alvomex.gl.ShaderProgram;

public class RainbowFilter extends Simple420 {
	protected float saturation;
	
	public RainbowFilter(RainbowFilter$RainbowEffectConfig arg) {
		super(arg);
    	// Replaces the program built by Effect's constructor: HORIZONTAL, VERTICAL and RADIAL map
    	// to 0, 1 and 2, and any other type keeps the program built without the define.
    	switch(arg.type) {
    	case VERTICAL:
            this.program = new ShaderProgram(arg.vertexShader, arg.fragmentShader, "#define RAINBOW_EFFECT_TYPE 1\n");
    		break;
    	case RADIAL:
            this.program = new ShaderProgram(arg.vertexShader, arg.fragmentShader, "#define RAINBOW_EFFECT_TYPE 2\n");
    		break;
    	case HORIZONTAL:
            this.program = new ShaderProgram(arg.vertexShader, arg.fragmentShader, "#define RAINBOW_EFFECT_TYPE 0\n");
    		break;
        default:
            break;
    	}
    	this.saturation = arg.saturation;
	}
	
	// ////////////////////////////
	// Render pipeline

	@Override
	public final void prepareRender() {
		// The superclass makes the program current first, which glUniform1f needs because it
		// writes to the program in use.
		super.prepareRender();

		int saturationRef = program.getUniformLocation("saturation");
		GLES20.glUniform1f(saturationRef, saturation);
	}
}
