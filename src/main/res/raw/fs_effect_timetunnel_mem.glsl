precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The current picture with the previous output (tex2) shrunk in its middle.
void main() {
    vec2 p = v_texcoord - 0.5;
    if (max(abs(p.x), abs(p.y)) < 0.4) {
        gl_FragColor = vec4(texture2D(tex2, 0.5 + p / 0.8).rgb, 1.0);
    } else {
        gl_FragColor = vec4(texture2D(tex0, v_texcoord).rgb, 1.0);
    }
}
