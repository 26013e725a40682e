precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform float time;
uniform vec2 resolution;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

// Twinkling stars added over the picture.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    vec2 cell = floor(v_texcoord * resolution / 8.0);
    float star = step(0.985, hash(cell)) * (0.5 + 0.5 * sin(time * 3.0 + hash(cell + 1.0) * 6.2831));
    gl_FragColor = vec4(clamp(c + vec3(star), 0.0, 1.0), 1.0);
}
