precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

void main() {
    vec2 uv = v_texcoord;
    uv.x = uv.x > 0.5 ? 1.0 - uv.x : uv.x;
    gl_FragColor = texture2D(tex0, uv);
}
