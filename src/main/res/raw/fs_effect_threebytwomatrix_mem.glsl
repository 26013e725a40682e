precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// Six tiles: the current picture in the first, the previous output (tex2) shifted into the rest.
void main() {
    vec2 cell = floor(v_texcoord * vec2(3.0, 2.0));
    vec2 uv = fract(v_texcoord * vec2(3.0, 2.0));
    float index = cell.y * 3.0 + cell.x;
    if (index < 0.5) {
        gl_FragColor = vec4(texture2D(tex0, uv).rgb, 1.0);
    } else {
        float prev = index - 1.0;
        vec2 from = (vec2(mod(prev, 3.0), floor(prev / 3.0)) + uv) / vec2(3.0, 2.0);
        gl_FragColor = vec4(texture2D(tex2, from).rgb, 1.0);
    }
}
