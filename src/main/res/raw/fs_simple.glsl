precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform float alpha;

// alpha 1 makes the output opaque; 0 keeps the texture's alpha.
void main() {
    vec4 c = texture2D(tex0, v_texcoord);
    gl_FragColor = vec4(c.rgb, mix(c.a, 1.0, alpha));
}
