precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// Left half now, right half the delayed picture.
void main() {
    vec4 c = v_texcoord.x < 0.5 ? texture2D(tex0, v_texcoord) : texture2D(tex2, v_texcoord);
    gl_FragColor = vec4(c.rgb, 1.0);
}
