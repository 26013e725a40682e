precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    gl_FragColor = vec4(floor(c * 4.0 + 0.5) / 4.0, 1.0);
}
