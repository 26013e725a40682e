precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform float direction;
uniform float strength;
uniform float time;

// Moving rainbow bands: direction 1 horizontal, 2 vertical, 3 radial.
void main() {
    vec4 c = texture2D(tex0, v_texcoord);
    float x = direction < 1.5 ? v_texcoord.x : direction < 2.5 ? v_texcoord.y : length(v_texcoord - 0.5) * 2.0;
    float h = fract(x - time * 0.1);
    vec3 rainbow = clamp(abs(fract(vec3(h) + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0) - 1.0, 0.0, 1.0);
    gl_FragColor = vec4(mix(c.rgb, c.rgb * rainbow * 1.5, strength), c.a);
}
