precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Pinky 2: a stronger pink tint.
    gl_FragColor = vec4(clamp(color.rgb * vec3(1.0, 0.8, 0.9) + vec3(0.15, 0.03, 0.1), 0.0, 1.0), color.a);
}
