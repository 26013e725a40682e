precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// Left half sharp, right half blurred (tex2).
void main() {
    vec3 c = v_texcoord.x < 0.5 ? texture2D(tex0, v_texcoord).rgb : texture2D(tex2, v_texcoord).rgb;
    gl_FragColor = vec4(c, 1.0);
}
