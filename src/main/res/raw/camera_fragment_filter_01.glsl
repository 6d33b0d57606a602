precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Pinky 1: a light pink tint.
    gl_FragColor = vec4(clamp(color.rgb * vec3(1.05, 0.92, 0.98) + vec3(0.08, 0.0, 0.04), 0.0, 1.0), color.a);
}
