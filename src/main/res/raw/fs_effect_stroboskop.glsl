precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The held picture (tex2) stays visible under the current one.
void main() {
    vec3 now = texture2D(tex0, v_texcoord).rgb;
    vec3 held = texture2D(tex2, v_texcoord).rgb;
    gl_FragColor = vec4(max(now, held * 0.8), 1.0);
}
