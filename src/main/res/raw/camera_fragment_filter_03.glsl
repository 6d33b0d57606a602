precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Retro 1: sepia.
    vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),
                      dot(color.rgb, vec3(0.349, 0.686, 0.168)),
                      dot(color.rgb, vec3(0.272, 0.534, 0.131)));
    gl_FragColor = vec4(clamp(sepia, 0.0, 1.0), color.a);
}
