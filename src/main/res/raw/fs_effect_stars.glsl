precision mediump float;
varying vec2 v_texcoord;
uniform float time;
uniform vec2 resolution;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

// Twinkling stars on transparent black.
void main() {
    vec2 cell = floor(v_texcoord * resolution / 8.0);
    float star = step(0.985, hash(cell));
    float twinkle = 0.5 + 0.5 * sin(time * 3.0 + hash(cell + 1.0) * 6.2831);
    float a = star * twinkle;
    gl_FragColor = vec4(vec3(a), a);
}
