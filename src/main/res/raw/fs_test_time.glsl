precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform float time;

// Pans across the picture and back, zoomed in twice.
void main() {
    float x = 0.25 + 0.25 * sin(time * 0.5);
    vec2 uv = vec2(x, 0.25) + v_texcoord * 0.5;
    gl_FragColor = texture2D(tex0, uv);
}
