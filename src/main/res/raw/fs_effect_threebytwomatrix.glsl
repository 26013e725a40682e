precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

// The whole picture six times, three across and two down.
void main() {
    vec2 uv = fract(v_texcoord * vec2(3.0, 2.0));
    gl_FragColor = texture2D(tex0, uv);
}
