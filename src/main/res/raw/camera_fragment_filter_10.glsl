precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Vintage 2: brown monochrome, faded.
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(vec3(luma) * vec3(0.95, 0.82, 0.65) * 0.85 + 0.1, 0.0, 1.0), color.a);
}
