precision mediump float;
varying vec2 v_texcoord;
uniform float time;
uniform vec2 resolution;

// A flickering ring of fire.
void main() {
    vec2 p = (v_texcoord - 0.5) * vec2(resolution.x / resolution.y, 1.0);
    float r = length(p);
    float a = atan(p.y, p.x);
    float flame = 0.05 + 0.03 * sin(a * 12.0 + time * 6.0) * sin(a * 7.0 - time * 4.0);
    float ring = smoothstep(flame, 0.0, abs(r - 0.35));
    gl_FragColor = vec4(vec3(1.0, 0.5 + 0.4 * ring, 0.1) * ring, ring);
}
