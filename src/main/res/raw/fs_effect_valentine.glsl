precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The frame picture (tex2) over the video by its alpha.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    vec4 frame = texture2D(tex2, vec2(v_texcoord.x, 1.0 - v_texcoord.y));
    gl_FragColor = vec4(mix(c, frame.rgb, frame.a), 1.0);
}
