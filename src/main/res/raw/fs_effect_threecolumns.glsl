precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

// The picture's middle third three times side by side.
void main() {
    vec2 uv = vec2(1.0 / 3.0 + fract(v_texcoord.x * 3.0) / 3.0, v_texcoord.y);
    gl_FragColor = texture2D(tex0, uv);
}
