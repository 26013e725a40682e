precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

void main() {
    vec2 p = v_texcoord - 0.5;
    float r = length(p);
    vec2 uv = 0.5 + p * mix(0.5, 1.0, smoothstep(0.0, 0.5, r));
    gl_FragColor = texture2D(tex0, uv);
}
