precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform vec2 direction;

// One direction of a 9-tap Gaussian blur; direction is one texel along that axis.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb * 0.2270270270;
    c += texture2D(tex0, v_texcoord + direction * 1.3846153846).rgb * 0.3162162162;
    c += texture2D(tex0, v_texcoord - direction * 1.3846153846).rgb * 0.3162162162;
    c += texture2D(tex0, v_texcoord + direction * 3.2307692308).rgb * 0.0702702703;
    c += texture2D(tex0, v_texcoord - direction * 3.2307692308).rgb * 0.0702702703;
    gl_FragColor = vec4(c, 1.0);
}
