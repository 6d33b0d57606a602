precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Sunshine 1: warm light.
    gl_FragColor = vec4(clamp(color.rgb * vec3(1.1, 1.04, 0.88), 0.0, 1.0), color.a);
}
