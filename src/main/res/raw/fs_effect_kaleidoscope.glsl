precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

void main() {
    vec2 p = v_texcoord - 0.5;
    float r = length(p);
    float a = atan(p.y, p.x);
    float segment = 3.14159265 / 3.0;
    a = abs(mod(a, 2.0 * segment) - segment);
    vec2 uv = 0.5 + r * vec2(cos(a), sin(a));
    gl_FragColor = texture2D(tex0, uv);
}
