attribute vec4 Position;
attribute vec2 Texcoord;
varying vec2 v_texcoord;

void main() {
    gl_Position = Position;
    v_texcoord = Texcoord;
}
