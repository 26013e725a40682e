precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
uniform float mix_value;

// The overlay (tex2) added over the picture, weighted by mix_value.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    vec4 o = texture2D(tex2, v_texcoord);
    gl_FragColor = vec4(clamp(c + o.rgb * o.a * mix_value, 0.0, 1.0), 1.0);
}
