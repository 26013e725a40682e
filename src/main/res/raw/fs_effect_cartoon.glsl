precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform vec2 resolution;

// Posterized colours with dark edges.
void main() {
    vec2 d = 1.0 / resolution;
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    float gx = dot(texture2D(tex0, v_texcoord + vec2(d.x, 0.0)).rgb - texture2D(tex0, v_texcoord - vec2(d.x, 0.0)).rgb, LUMA);
    float gy = dot(texture2D(tex0, v_texcoord + vec2(0.0, d.y)).rgb - texture2D(tex0, v_texcoord - vec2(0.0, d.y)).rgb, LUMA);
    vec3 levels = floor(c * 5.0 + 0.5) / 5.0;
    float edge = step(0.2, length(vec2(gx, gy)));
    gl_FragColor = vec4(levels * (1.0 - edge), 1.0);
}
