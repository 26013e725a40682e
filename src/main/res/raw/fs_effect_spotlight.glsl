precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The picture lit through the spotlight mask (tex2), dark elsewhere.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    float light = texture2D(tex2, v_texcoord).a;
    gl_FragColor = vec4(c * (0.15 + 0.85 * light), 1.0);
}
