precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The blurred picture (tex2) with a sixth of the sharp one.
void main() {
    vec3 sharp = texture2D(tex0, v_texcoord).rgb;
    vec3 soft = texture2D(tex2, v_texcoord).rgb;
    gl_FragColor = vec4(mix(soft, sharp, 1.0 / 6.0), 1.0);
}
