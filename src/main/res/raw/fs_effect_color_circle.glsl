precision mediump float;
varying vec2 v_texcoord;
uniform float time;
uniform vec2 resolution;

// A turning ring of colours.
void main() {
    vec2 p = (v_texcoord - 0.5) * vec2(resolution.x / resolution.y, 1.0);
    float r = length(p);
    float a = atan(p.y, p.x) / 6.2831 + time * 0.1;
    vec3 c = 0.5 + 0.5 * cos(6.2831 * (a + vec3(0.0, 0.33, 0.67)));
    float ring = smoothstep(0.05, 0.0, abs(r - 0.35));
    gl_FragColor = vec4(c * ring, ring);
}
