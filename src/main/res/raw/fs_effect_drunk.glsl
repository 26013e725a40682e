precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
uniform float time;

// Current and delayed pictures, both swaying.
void main() {
    vec2 sway = vec2(sin(time * 2.0 + v_texcoord.y * 6.0), cos(time * 1.7 + v_texcoord.x * 6.0)) * 0.02;
    vec4 now = texture2D(tex0, v_texcoord + sway);
    vec4 past = texture2D(tex2, v_texcoord - sway);
    gl_FragColor = vec4(mix(now.rgb, past.rgb, 0.5), 1.0);
}
