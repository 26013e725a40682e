precision mediump float;
varying vec2 v_texcoord;
uniform float time;
uniform vec2 resolution;

// Rays of light turning round the centre.
void main() {
    vec2 p = (v_texcoord - 0.5) * vec2(resolution.x / resolution.y, 1.0);
    float a = atan(p.y, p.x);
    float rays = pow(0.5 + 0.5 * sin(a * 8.0 + time), 8.0);
    float fade = smoothstep(0.8, 0.0, length(p));
    float light = rays * fade;
    gl_FragColor = vec4(vec3(1.0, 0.9, 0.6) * light, light);
}
