precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The previous output (tex2) shrunk into a round tube opening.
void main() {
    vec2 p = v_texcoord - 0.5;
    if (length(p) < 0.4) {
        gl_FragColor = vec4(texture2D(tex2, 0.5 + p / 0.85).rgb, 1.0);
    } else {
        gl_FragColor = vec4(texture2D(tex0, v_texcoord).rgb, 1.0);
    }
}
