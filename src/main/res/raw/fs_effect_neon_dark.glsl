precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform vec2 resolution;

// Dark edges on a washed-out picture.
void main() {
    vec2 d = 1.0 / resolution;
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    vec3 e = abs(texture2D(tex0, v_texcoord + d).rgb - texture2D(tex0, v_texcoord - d).rgb);
    gl_FragColor = vec4(clamp(vec3(1.0) - e * 4.0, 0.0, 1.0) * (0.5 + 0.5 * c), 1.0);
}
