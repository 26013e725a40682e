precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The delayed picture (tex2) as a ghost over the current one.
void main() {
    vec4 now = texture2D(tex0, v_texcoord);
    vec4 past = texture2D(tex2, v_texcoord);
    gl_FragColor = vec4(mix(now.rgb, past.rgb, 0.5), 1.0);
}
