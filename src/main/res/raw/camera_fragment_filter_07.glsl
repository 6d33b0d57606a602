precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Sunshine 2: warmer and brighter.
    gl_FragColor = vec4(clamp(color.rgb * vec3(1.18, 1.08, 0.8) + vec3(0.05, 0.03, 0.0), 0.0, 1.0), color.a);
}
