precision mediump float;
varying vec2 v_texcoord;
uniform float time;
uniform vec2 resolution;

// Coloured lights drifting round.
void main() {
    vec2 p = v_texcoord * vec2(resolution.x / resolution.y, 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 5; i++) {
        float f = float(i);
        vec2 center = vec2(0.5 + 0.4 * sin(time * 0.7 + f * 1.3), 0.5 + 0.4 * cos(time * 0.9 + f * 2.1));
        center.x *= resolution.x / resolution.y;
        vec3 color = 0.5 + 0.5 * cos(vec3(0.0, 2.0, 4.0) + f);
        c += color * 0.02 / max(length(p - center), 0.01);
    }
    float a = clamp(max(c.r, max(c.g, c.b)), 0.0, 1.0);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), a);
}
