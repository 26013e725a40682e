precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

void main() {
    vec2 p = (v_texcoord - 0.5) * 2.0;
    float r = length(p);
    // Inside the circle the picture is magnified towards the centre.
    gl_FragColor = r <= 1.0 ? texture2D(tex0, 0.5 + 0.5 * p * r) : vec4(0.0, 0.0, 0.0, 1.0);
}
