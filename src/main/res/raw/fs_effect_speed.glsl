precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
uniform sampler2D tex3;

// Current picture with fading older ones (tex3 half as old, tex2 the oldest).
void main() {
    vec3 now = texture2D(tex0, v_texcoord).rgb;
    vec3 mid = texture2D(tex3, v_texcoord).rgb;
    vec3 old = texture2D(tex2, v_texcoord).rgb;
    gl_FragColor = vec4(now * 0.5 + mid * 0.3 + old * 0.2, 1.0);
}
