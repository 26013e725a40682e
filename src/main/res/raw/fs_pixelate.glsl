precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform vec2 resolution;

void main() {
    vec2 cell = vec2(12.0) / resolution;
    vec2 uv = (floor(v_texcoord / cell) + 0.5) * cell;
    gl_FragColor = texture2D(tex0, uv);
}
