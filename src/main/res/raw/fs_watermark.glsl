precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform vec2 viewport;

// Draws the watermark at its own pixel size (viewport) in the bottom-left corner.
void main() {
    vec2 uv = gl_FragCoord.xy / viewport;
    if (uv.x > 1.0 || uv.y > 1.0) {
        discard;
    }
    gl_FragColor = texture2D(tex0, vec2(uv.x, 1.0 - uv.y));
}
